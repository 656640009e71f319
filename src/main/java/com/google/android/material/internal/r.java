package com.google.android.material.internal;

import a.g.k.e0;
import a.g.k.w;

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
        e0 a(View view, e0 insets, f padding);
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
            w.b(view, this.a_4, this.b, this.c, this.d);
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
        TypedArray obtainStyledAttributes = view.getContext().obtainStyledAttributes(attributeSet, ((b.b.a.a.l) null).Insets, defStyleAttr, defStyleRes);
        final boolean applyBottom = obtainStyledAttributes.getBoolean(((b.b.a.a.l) null).Insets_paddingBottomSystemWindowInsets, false);
        final boolean applyLeft = obtainStyledAttributes.getBoolean(((b.b.a.a.l) null).Insets_paddingLeftSystemWindowInsets, false);
        final boolean applyRight = obtainStyledAttributes.getBoolean(((b.b.a.a.l) null).Insets_paddingRightSystemWindowInsets, false);
        obtainStyledAttributes.recycle();
        a(view, new e() {
            @Override // com.google.android.material.internal.r.e
            public e0 a(View view, e0 insets, f padding) {
                if (applyBottom) {
                    padding.d += insets.f();
                }
                boolean rtl = r.e(view);
                if (applyLeft) {
                    if (rtl) {
                        padding.c += insets.g();
                    } else {
                        padding.a_4 += insets.g();
                    }
                }
                if (applyRight) {
                    if (rtl) {
                        padding.a_4 += insets.h();
                    } else {
                        padding.c += insets.h();
                    }
                }
                padding.a(view);
                e next = listener;
                return next != null ? next.a(view, insets, padding) : insets;
            }
        });
    }

    public static void a(View view, final e listener) {
        final f initialPadding = new f(w.u(view), view.getPaddingTop(), w.t(view), view.getPaddingBottom());
        w.a(view, new a.g.k.r() {
            @Override
            public e0 a(View view, e0 insets) {
                return listener.a(view, insets, new f(initialPadding));
            }
        });
        f(view);
    }

    public static q b(View view) {
        return c(a(view));
    }

    public static q c(View view) {
        if (view == null) {
            return null;
        }
        return Build.VERSION.SDK_INT >= 18 ? new p(view) : o.a(view);
    }

    public static float d(View view) {
        float total = 0.0f;
        for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            total += w.l((View) parent);
        }
        return total;
    }

    public static boolean e(View view) {
        return w.p(view) == 1;
    }

    public static void f(View view) {
        if (w.E(view)) {
            w.K(view);
        } else {
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    view.removeOnAttachStateChangeListener(this);
                    w.K(view);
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
