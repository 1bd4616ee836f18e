// Stand-in for the Umeng common SDK (com.umeng.commonsdk): user gender values.
package com.umeng.commonsdk.statistics.proto;

public enum Gender {
    MALE, FEMALE
}
