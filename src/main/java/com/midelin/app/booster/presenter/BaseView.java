package com.midelin.app.booster.presenter;

/**
 * Interface cho view
 *
 * @param <T>
 */
public interface BaseView<T extends BasePresenter> {
}
