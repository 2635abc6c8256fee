/*
 * ViewHolder that caches child views by ID and offers setters that return the holder itself, so
 * calls can be chained. Each setter looks its view up through getView and does nothing when the ID
 * is not found in the row. Click and long-click listeners can be set on the whole row.
 */
package com.bralavio.user.Base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralavio.user.R;
import com.bralavio.user.Utils.ImageLoader;

import java.util.HashMap;

/**
 * view缓存类,支持链式编程
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    /*存放控件的集合*/
    private HashMap<Integer, View> viewCache;
    /*rootView,为了对整个item的点击*/
    private View rootView;

    public BaseViewHolder(View itemView) {
        super(itemView);
        viewCache = new HashMap<>();
        /*把点击的viewholder对应的视图拿出来*/
        rootView = itemView;
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        rootView.setOnClickListener(listener);
    }

    /**
     * 优化查找性能 通过id(这中情况比较多)强制转换View
     */
    @SuppressWarnings("unchecked")
    public <T> T getView(Integer viewId) {
        // The first lookup of an ID calls findViewById and caches the result. A missing ID caches
        // null, which reads as a miss, so it is searched again on every call.
        View view = viewCache.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            viewCache.put(viewId, view);
        }
        // The caller's target type decides the cast, so asking for an ImageView where the view is
        // a TextView throws ClassCastException at the call site.
        return (T) view;
    }

    public BaseViewHolder setBackground(Integer viewId, Drawable drawable) {
        View v = getView(viewId);
        if (null != v) {
            if (drawable == null) {
                v.setBackground(null);
            }
            v.setBackground(drawable);
        }
        return this;
    }

    public BaseViewHolder setBackgroundRes(Integer viewId, Integer res) {
        View v = getView(viewId);
        if (v != null) {
            v.setBackgroundResource(res);
        }
        return this;
    }

    public BaseViewHolder setImageResource(Integer viewId, int res) {
        ImageView view = getView(viewId);
        if (view != null) {
            view.setImageResource(res);
        }
        return this;
    }

    public BaseViewHolder setImageUrl(Integer viewId, String url) {
        ImageView view = getView(viewId);
        if (view != null) {
            if (TextUtils.isEmpty(url)) {
                // A null or empty URL shows the default user drawable instead of loading anything.
                ImageLoader.loadResource(rootView.getContext(), R.drawable.user_default, view);
            } else {
                ImageLoader.load(rootView.getContext(), url, view);
            }
        }
        return this;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        rootView.setOnLongClickListener(listener);
    }

    public BaseViewHolder setTextColor(Integer viewId, Context context, int color) {
        TextView textView = getView(viewId);
        if (textView != null) {
            // The color argument is a color resource ID resolved through the given context, not an
            // ARGB value.
            textView.setTextColor(context.getResources().getColor(color));
        }
        return this;
    }

    public BaseViewHolder setText(Integer viewId, String value) {
        TextView view = getView(viewId);
        if (view != null) {
            view.setText(value);
        }
        return this;
    }

    public BaseViewHolder setBackgroundAlpha(Integer viewId, int alpha) {
        View view = getView(viewId);
        // mutate() gives this view its own drawable state, so changing the alpha (0 to 255) does
        // not change other views sharing the same background. The view must already have a
        // background.
        if (null != view) {
            /*getBackground()背景图,改变透明度*/
            view.getBackground().mutate().setAlpha(alpha);
        }
        return this;
    }

    public BaseViewHolder setViewClickListener(Integer viewId, View.OnClickListener listener) {
        View view = getView(viewId);
        if (null != view) {
            view.setOnClickListener(listener);
        }
        return this;
    }

    public BaseViewHolder setImageClickListener(Integer viewId, View.OnClickListener listener) {
        ImageView view = getView(viewId);
        if (null != view) {
            view.setOnClickListener(listener);
        }
        return this;
    }

    /**
     * Arguments come in the order left, right, top, bottom but are applied as left, top, right,
     * bottom: setMargins(v, 1, 2, 3, 4) sets left=1, top=3, right=2, bottom=4. A null view returns
     * null.
     */
    public ViewGroup.LayoutParams setMargins(View v, int l, int r, int t, int b) {
        if (v == null) {
            return null;
        }
        ViewGroup.LayoutParams p = v.getLayoutParams();
        ViewGroup.MarginLayoutParams mlp;
        if (p instanceof ViewGroup.MarginLayoutParams) {
            mlp = (ViewGroup.MarginLayoutParams) p;
        } else {
            // When the view's params do not support margins, a new MarginLayoutParams copies their
            // width and height and replaces them on the view.
            mlp = new ViewGroup.MarginLayoutParams(p);
        }
        mlp.setMargins(l, t, r, b);
        v.setLayoutParams(mlp);
        return mlp;
    }

    public BaseViewHolder setVisibility(Integer viewId, int visibility) {
        View view = getView(viewId);
        if (null != view) {
            view.setVisibility(visibility);
        }
        return this;
    }
}
