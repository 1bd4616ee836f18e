/*
 * Subclass of CommonBean that adds no fields or behaviour.
 */
package com.melnodex.child.story4tv.data;

public class DirBean extends CommonBean {
}
