/*
 * Reports whether rebates are open; the shown code always answers false.
 */
package com.welretra.comm;

public class RebateUtils {
    public static boolean isOpen(){
        return false;
    }
}
