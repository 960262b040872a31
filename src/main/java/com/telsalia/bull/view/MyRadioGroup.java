/*
 * bindButtons walks a subtree and attaches one shared listener to every RadioButton it finds. When
 * a button becomes checked, that listener calls setCheckedId, which unchecks the rest through
 * uncheckOthers and notifies the group listener. protectFromCheckedChange is raised while code
 * changes check states, so the shared listener ignores those changes. Views added directly to the
 * group reach bindButtons through the hierarchy listener, and onFinishInflate binds the inflated
 * tree.
 */
package com.telsalia.bull.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.Nullable;

/**
 * 可多行排列的单选组：RadioButton 可以放在子布局（如每行一个 LinearLayout）里，
 * 组内所有 RadioButton 互斥，选中变化时回调 onCheckedChanged(组, 选中按钮的 id)。
 */
public class MyRadioGroup extends LinearLayout {

    /** 选中变化 */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(MyRadioGroup group, int checkedId);
    }

    /**
     * Id of the checked button, or View.NO_ID when no button is checked.
     */
    private int checkedId = View.NO_ID;
    private boolean protectFromCheckedChange = false;
    private OnCheckedChangeListener onCheckedChangeListener;

    private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (protectFromCheckedChange) {
                return;
            }
            if (isChecked) {
                // Checking any bound button makes it the only checked one and notifies the group
                // listener.
                setCheckedId(buttonView.getId());
            } else if (buttonView.getId() == checkedId) {
                // 单选按钮一般不会被点成未选；被代码取消时清空选中
                setCheckedId(View.NO_ID);
            }
        }
    };

    public MyRadioGroup(Context context) {
        super(context);
        watchHierarchy();
    }

    public MyRadioGroup(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        watchHierarchy();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 布局里默认选中的按钮（多个时保留最后一个）
        protectFromCheckedChange = true;
        bindButtons(this);
        protectFromCheckedChange = false;
        if (checkedId != View.NO_ID) {
            uncheckOthers(this, checkedId);
        }
    }

    private void watchHierarchy() {
        setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // Only direct children are reported here, but bindButtons recurses into a child
                // layout; binding a button again just sets the same listener.
                bindButtons(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
    }

    /** 给 view（含子布局）里的所有 RadioButton 挂上互斥监听 */
    private void bindButtons(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            // Selection is tracked by id, so a button without one gets a generated id.
            if (button.getId() == View.NO_ID) {
                button.setId(View.generateViewId());
            }
            button.setOnCheckedChangeListener(childListener);
            if (button.isChecked()) {
                checkedId = button.getId();
            }
        } else if (view instanceof ViewGroup && view != this) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                bindButtons(group.getChildAt(i));
            }
        } else if (view == this) {
            for (int i = 0; i < getChildCount(); i++) {
                bindButtons(getChildAt(i));
            }
        }
    }

    private void setCheckedId(int id) {
        // The flag covers the unchecking so those changes are not treated as user changes;
        // clearing to NO_ID skips it.
        checkedId = id;
        if (id != View.NO_ID) {
            protectFromCheckedChange = true;
            uncheckOthers(this, id);
            protectFromCheckedChange = false;
        }
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, id);
        }
    }

    private void uncheckOthers(ViewGroup group, int id) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                if (child.getId() != id && ((RadioButton) child).isChecked()) {
                    // Saves and restores the flag rather than clearing it, so a call made while it
                    // is already raised leaves it raised.
                    boolean old = protectFromCheckedChange;
                    protectFromCheckedChange = true;
                    ((RadioButton) child).setChecked(false);
                    protectFromCheckedChange = old;
                }
            } else if (child instanceof ViewGroup) {
                uncheckOthers((ViewGroup) child, id);
            }
        }
    }
}
