package app.core;

public interface FlagsListener {
    /**
     * Flags are boxed Booleans, so unboxing a null one throws.
     */
    void onFlagsChanged(Boolean allowDebit, Boolean allowCredit, Boolean addBalance, Boolean addBank, Boolean addKYC, Boolean isUpdating);
}
