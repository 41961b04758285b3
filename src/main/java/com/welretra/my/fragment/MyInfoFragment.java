/*
 * Adds no members of its own to BaseFragment while declaring View.OnClickListener.
 */
package com.welretra.my.fragment;

import android.view.View;

import com.welretra.base.BaseFragment;

public class MyInfoFragment extends BaseFragment implements View.OnClickListener {

}
