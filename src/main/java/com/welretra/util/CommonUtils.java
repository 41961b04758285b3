/*
 * Resolves a color resource id through the application instance's resources.
 */
package com.welretra.util;

import com.welretra.GSApplication;

public class CommonUtils {

    public static int getResultColor(int id){
        return GSApplication.getInstance().getResources().getColor(id);

    }
}
