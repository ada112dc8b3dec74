/*
 * A class that declares no members, so it holds no constants.
 */
package com.telromex.kbzs.constant;

public class OtherConstant {

}
