/*
 * Stand-in for the wysaid CGE renderer (org.wysaid, a native GL library that is not served): plain
 * JVM stand-in with only the members the app calls; no filter maths, results are copies of the input.
 */
package org.wysaid.myUtils;

import android.content.Context;
import android.widget.Toast;

public class MsgUtil {

    public static void toastMsg(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
