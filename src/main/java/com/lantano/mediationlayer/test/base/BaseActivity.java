package com.lantano.mediationlayer.test.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import java.lang.reflect.ParameterizedType;

/**
 * An Activity of the test screens: shows getLayoutResId() and creates its presenter P, the first
 * type argument of the subclass. The view hands itself (its contract C) to each presenter call.
 */
public abstract class BaseActivity<P, C> extends Activity {
    private P presenter;

    @LayoutRes
    protected abstract int getLayoutResId();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        try {
            presenter = ((Class<P>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0]).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    protected P getPresenter() {
        return presenter;
    }
}
