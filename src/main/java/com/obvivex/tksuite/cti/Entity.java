/*
 * Anything with a uid string, which containers use to build keys.
 */
package com.obvivex.tksuite.cti;

public interface Entity {
    public String getUid();
}
