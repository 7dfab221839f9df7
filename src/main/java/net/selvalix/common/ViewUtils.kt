/*
 * Android view visibility helpers, exposed to Java under the class name VU.
 */
@file:JvmName("VU")

package net.selvalix.common

import android.view.View

fun View.show() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

/**
 * INVISIBLE keeps each view's layout space, and its click and touch listeners are cleared. A null
 * root or any id not found throws.
 */
fun invisibleSomeChildrenOf(rootView: View?, vararg viewIds:Int){
    if (rootView == null){
        throw RuntimeException("rootView was null")
    }
    for (viewId in viewIds) {
        val view = rootView.findViewById<View>(viewId) ?: throw RuntimeException("View was null: id = $viewId")
        view.visibility = View.INVISIBLE;
        view.setOnClickListener(null);
        view.setOnTouchListener(null);
    }
}

fun View.isVisible() : Boolean {
    return visibility == View.VISIBLE;
}
