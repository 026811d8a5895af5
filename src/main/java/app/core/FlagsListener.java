/*
 * Callback interface that receives six Boolean flags in one call: credit, debit, package create
 * and edit, and DMT credit and debit.
 */
package app.core;

public interface FlagsListener {
    void onFlagsChanged(Boolean credit, Boolean debit, Boolean createPackage, Boolean editPackage, Boolean dmtCredit, Boolean dmtDebit);
}
