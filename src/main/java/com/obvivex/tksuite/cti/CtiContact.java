/*
 * Contact entity with a uid, first and last names and a company.
 */
package com.obvivex.tksuite.cti;

public class CtiContact implements Entity {
    private String uid;
    private String lastName;
    private String firstName;
    private String company;

    public CtiContact(String uid, String lastName, String firstName, String company) {
        this.uid = uid;
        this.lastName = lastName;
        this.firstName = firstName;
        this.company = company;
    }

    public String getUid() {
        return this.uid;
    }

    public String getFormattedName() {
        final StringBuilder builder = new StringBuilder();
        // The space is added only when the first name is non-empty: "Ada" and "Lovelace" give "Ada
        // Lovelace", while an empty first name gives just "Lovelace".
        builder.append(this.firstName);

        if (builder.length() > 0) {
            builder.append(" ");
        }

        builder.append(this.lastName);
        return builder.toString();
    }

    public String getCompany() {
        return this.company;
    }
}
