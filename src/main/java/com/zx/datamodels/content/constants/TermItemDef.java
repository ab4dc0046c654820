/*
 * String constants for a lock marker and two term group names.
 */
package com.zx.datamodels.content.constants;

public class TermItemDef {
    public final static String LOCK = "lock";
    /**首页大分组*/
    public final static String TERM_GROUP_HOME = "home";
    /**专题列表分组*/
    public final static String TERM_GROUP_SPECIAL_SUBJECT_LIST = "special_subject_list";
}
