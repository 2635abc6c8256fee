/*
 * Base fragment that provides a shared Gson instance and a loading dialog that is created once and
 * reused.
 */
package com.bralavio.user.fragment;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.bralavio.user.R;
import com.bralavio.user.Utils.LoadingDialog;

public class BaseFragment extends Fragment {

    public Gson gson = new Gson();

    private LoadingDialog loadingDialog;

    /**
     * 显示加载框
     */
    public void showLoading(String msg) {
        if (TextUtils.isEmpty(msg)) {
            // An empty or null message falls back to a string resource.
            msg = getString(R.string.pdzysendbook);
        }
        // Created on the first call and reused afterwards, so repeated calls show the same dialog.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }
        loadingDialog.show(msg);
    }

    /**
     * 隐藏加载框
     */
    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
