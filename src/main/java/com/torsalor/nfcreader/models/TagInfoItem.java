/*
 * Immutable pair of a field string and a value string, fixed once by the constructor.
 */
package com.torsalor.nfcreader.models;

public class TagInfoItem {

     public final String field;
     public final String value;

     public TagInfoItem(final String field, final String value) {
         this.field = field;
         this.value = value;
     }
}
