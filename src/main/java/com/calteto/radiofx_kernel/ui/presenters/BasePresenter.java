package com.calteto.radiofx_kernel.ui.presenters;

import retrofit2.Response;

/**
 * Base of the screens' presenters. The screen attaches itself as the view once its views exist
 * and detaches before they go; init and terminate run at those two points.
 */
public abstract class BasePresenter<V> {

    private V view;

    public void attachView(V view) {
        this.view = view;
        init();
    }

    public void detachView() {
        terminate();
        view = null;
    }

    void init() {
    }

    void terminate() {
    }

    public V getView() {
        return view;
    }

    public boolean hasView() {
        return view != null;
    }

    public boolean isResponseSuccessful(Response<?> response) {
        return response.isSuccessful();
    }
}
