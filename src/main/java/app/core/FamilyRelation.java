/*
 * Pairs a string id with a family relation name and builds a fixed list of thirteen such pairs,
 * ids "1" to "13", which findNameById searches; callers use the no-argument constructor to get an
 * instance for these methods.
 */
package app.core;

import java.util.ArrayList;

public final class FamilyRelation {
    public String relationId, relationName;

    public FamilyRelation(String relationId, String relationName) {
        this.relationId = relationId;
        this.relationName = relationName;
    }

    /**
     * Builds a new list on every call, so a caller may change the returned list without affecting
     * later calls.
     */
    public ArrayList<FamilyRelation> allRelations() {
        ArrayList<FamilyRelation> allRelations = new ArrayList<>();

        allRelations.add(new FamilyRelation("1", "FATHER"));
        allRelations.add(new FamilyRelation("2", "MOTHER"));
        allRelations.add(new FamilyRelation("3", "SON"));
        allRelations.add(new FamilyRelation("4", "DAUGHTER"));
        allRelations.add(new FamilyRelation("5", "SPOUSE (HUSBAND/ WIFE)"));
        allRelations.add(new FamilyRelation("6", "HUSBAND"));
        allRelations.add(new FamilyRelation("7", "WIFE"));
        allRelations.add(new FamilyRelation("8", "BROTHER"));
        allRelations.add(new FamilyRelation("9", "SISTER"));
        allRelations.add(new FamilyRelation("10", "DAUGHTER IN LAW"));
        allRelations.add(new FamilyRelation("11", "BROTHER IN LAW"));
        allRelations.add(new FamilyRelation("12", "GRAND DAUGHTER"));
        allRelations.add(new FamilyRelation("13", "GRAND SON"));

        return allRelations;
    }

    /**
     * Scans a freshly built list with equals on relationId, so a null id matches nothing; with no
     * match, for example "14", the result is the empty string.
     */
    public String findNameById(String id) {
        for (FamilyRelation r : allRelations()) {
            if (r.relationId.equals(id)) {
                return r.relationName;
            }
        }
        return "";
    }

    public FamilyRelation() {

    }

    /**
     * Returns only the name, so anything that displays these objects through toString shows, for
     * example, "WIFE" and not the id.
     */
    @Override
    public String toString() {
        return relationName;
    }
}
