package com.google.android.material.internal;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;

public class r {

    public interface e {
        WindowInsetsCompat a(View view, WindowInsetsCompat insets, f padding);
    }

    public static class f {
        public int a_4;
        public int b;
        public int c;
        public int d;

        public f(int start, int top, int end, int bottom) {
            this.a_4 = start;
            this.b = top;
            this.c = end;
            this.d = bottom;
        }

        public f(f other) {
            this.a_4 = other.a_4;
            this.b = other.b;
            this.c = other.c;
            this.d = other.d;
        }

        public void a(View view) {
            ViewCompat.setPaddingRelative(view, this.a_4, this.b, this.c, this.d);
        }
    }

    public static float a(Context context, int i) {
        return TypedValue.applyDimension(1, i, context.getResources().getDisplayMetrics());
    }

    public static PorterDuff.Mode a(int i, PorterDuff.Mode mode) {
        if (i != 3) {
            if (i != 5) {
                if (i != 9) {
                    switch (i) {
                        case 14:
                            return PorterDuff.Mode.MULTIPLY;
                        case 15:
                            return PorterDuff.Mode.SCREEN;
                        case 16:
                            return PorterDuff.Mode.ADD;
                        default:
                            return mode;
                    }
                }
                return PorterDuff.Mode.SRC_ATOP;
            }
            return PorterDuff.Mode.SRC_IN;
        }
        return PorterDuff.Mode.SRC_OVER;
    }

    public static ViewGroup a(View view) {
        if (view == null) {
            return null;
        }
        View rootView = view.getRootView();
        ViewGroup viewGroup = (ViewGroup) rootView.findViewById(android.R.id.content);
        if (viewGroup != null) {
            return viewGroup;
        }
        if (rootView == view || !(rootView instanceof ViewGroup)) {
            return null;
        }
        return (ViewGroup) rootView;
    }

    public static void a(View view, AttributeSet attributeSet, int defStyleAttr, int defStyleRes, final e listener) {
        TypedArray obtainStyledAttributes = view.getContext().obtainStyledAttributes(attributeSet, com.google.android.material.R.styleable.Insets, defStyleAttr, defStyleRes);
        final boolean applyBottom = obtainStyledAttributes.getBoolean(com.google.android.material.R.styleable.Insets_paddingBottomSystemWindowInsets, false);
        final boolean applyLeft = obtainStyledAttributes.getBoolean(com.google.android.material.R.styleable.Insets_paddingLeftSystemWindowInsets, false);
        final boolean applyRight = obtainStyledAttributes.getBoolean(com.google.android.material.R.styleable.Insets_paddingRightSystemWindowInsets, false);
        obtainStyledAttributes.recycle();
        a(view, new e() {
            @Override // com.google.android.material.internal.r.e
            public WindowInsetsCompat a(View view, WindowInsetsCompat insets, f padding) {
                if (applyBottom) {
                    padding.d += insets.getSystemWindowInsetBottom();
                }
                boolean rtl = r.e(view);
                if (applyLeft) {
                    if (rtl) {
                        padding.c += insets.getSystemWindowInsetLeft();
                    } else {
                        padding.a_4 += insets.getSystemWindowInsetLeft();
                    }
                }
                if (applyRight) {
                    if (rtl) {
                        padding.a_4 += insets.getSystemWindowInsetRight();
                    } else {
                        padding.c += insets.getSystemWindowInsetRight();
                    }
                }
                padding.a(view);
                e next = listener;
                return next != null ? next.a(view, insets, padding) : insets;
            }
        });
    }

    public static void a(View view, final e listener) {
        final f initialPadding = new f(ViewCompat.getPaddingStart(view), view.getPaddingTop(), ViewCompat.getPaddingEnd(view), view.getPaddingBottom());
        ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
                return listener.a(view, insets, new f(initialPadding));
            }
        });
        f(view);
    }

    public static ViewOverlayImpl b(View view) {
        return c(a(view));
    }

    public static ViewOverlayImpl c(View view) {
        if (view == null) {
            return null;
        }
        return Build.VERSION.SDK_INT >= 18 ? new ViewOverlayApi18(view) : ViewOverlayApi14.createFrom(view);
    }

    public static float d(View view) {
        float total = 0.0f;
        for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            total += ViewCompat.getElevation((View) parent);
        }
        return total;
    }

    public static boolean e(View view) {
        return ViewCompat.getLayoutDirection(view) == 1;
    }

    public static void f(View view) {
        if (ViewCompat.isAttachedToWindow(view)) {
            ViewCompat.requestApplyInsets(view);
        } else {
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    view.removeOnAttachStateChangeListener(this);
                    ViewCompat.requestApplyInsets(view);
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                }
            });
        }
    }

    public static void g(final View view) {
        view.requestFocus();
        view.post(new Runnable() {
            @Override
            public void run() {
                ((InputMethodManager) view.getContext().getSystemService("input_method")).showSoftInput(view, 1);
            }
        });
    }
}
