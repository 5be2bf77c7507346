/*
 * Builds a frameless, undimmed, fixed-size dialog fragment around a shared container layout that
 * holds a title bar, back button and split line, with each subclass's own content placed in an
 * inner frame. onCreate sets the style, and onCreateView inflates the container, hides the title
 * elements unless setWindowCancelable(true) was called first, runs initListener and then initView,
 * and turns off cancelling. onStart then clears, undims and sizes the window. Subclasses fill the
 * frame in initView and may route their clicks through onClick.
 */
package com.galratro.ui2.activity.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galratro.core.res.UIManager;
import com.galratro.core.utils.UiUtil;

public abstract class BaseDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Bundle key under which onSaveInstanceState stores whether the fragment is hidden.
     */
    private static final String STATE_SAVE_IS_HIDDEN = "STATE_SAVE_IS_HIDDEN";
    protected TextView title;
    protected ImageView btn_back;
    protected RelativeLayout rl_titlebar;
    protected View  split_line;
    protected int type;
    /**
     * Defaults to false, which hides the title bar, back button and split line; it is read once in
     * onCreateView, so setWindowCancelable has effect only when called before the view is created.
     */
    protected boolean windowCancelable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is read when the dialog is created, after onCreate and before onCreateView.
        setStyle(STYLE_NO_FRAME, UIManager.getStyle(getActivity(), "zk_common_dialog_style"));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Must run before content is attached to the dialog window; getDialog() is non-null here
        // only when the fragment is shown as a dialog.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root_view = inflater.inflate(UIManager.getLayout(getDialog().getContext(),
                "zk_res2_activity_fragment_common_container"), container, false);

		/*-----------------------通用初始化界面单元 begin-------------------------*/
        //初始化顶部标题栏
        title = (TextView) root_view.findViewById(UIManager.getID(getDialog().getContext(), "zk_res2_title"));
        btn_back = (ImageView) root_view.findViewById(UIManager.getID(getDialog().getContext(), "zk_res2_back"));
        rl_titlebar = (RelativeLayout) root_view.findViewById(UIManager.getID(getDialog().getContext(),
                "zk_res2_rl_titlebar"));
        split_line = root_view.findViewById(UIManager.getID(getDialog().getContext(), "zk_res2_split_line"));
        // Subclasses inflate their own content into this frame in initView.
        ViewGroup container_layout_main_frame = (ViewGroup) root_view.findViewById(UIManager.getID(getDialog().
                getContext(), "zk_container_layout_main_frame"));

        //初始化子类界面
        if (!windowCancelable){
            rl_titlebar.setVisibility(View.GONE);
            btn_back.setVisibility(View.GONE);
            split_line.setVisibility(View.GONE);
        }
        // initListener runs before initView, so a btn_back listener that a subclass sets in
        // initView replaces the dismiss listener set in initListener.
        initListener();
        initView(root_view,container_layout_main_frame);
        // Runs after initView, so back presses and touches outside the window do not close the
        // dialog; a subclass that overrides setCancelable also sees this false.
        setCancelable(false);
        return root_view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // A transparent background and a dimAmount of zero leave only the inflated layout
            // visible, with nothing dimmed behind it.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams windowParams = window.getAttributes();
            windowParams.dimAmount = 0.0f;
            window.setAttributes(windowParams);
            Resources resources = dialog.getContext().getResources();
            // Width and height come from dimension resources looked up by name and are truncated
            // to whole pixels, e.g. 320.6 px becomes 320.
            int width = (int) resources.getDimension(UIManager.getDimen(getDialog().getContext(),
                    "zk_res2_main_width"));
            int height = (int) resources.getDimension(UIManager.getDimen(getDialog().getContext(),
                    "zk_res2_main_height"));
            dialog.getWindow().setLayout(width, height);
        }
    }

    public abstract void initView(View root_view, ViewGroup container);

    protected void initListener() {


        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseDialog.this.dismiss();
            }
        });

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(STATE_SAVE_IS_HIDDEN, isHidden());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        // Default click handling, which subclasses run through super.onClick before their own id
        // checks.
        UiUtil.onClick(getActivity(), v);
    }

    public void setWindowCancelable(boolean cancelable){
        this.windowCancelable = cancelable;
    }


}
