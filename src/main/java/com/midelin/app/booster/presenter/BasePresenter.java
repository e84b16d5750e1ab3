/*
 * Empty marker interface; BaseView bounds its type parameter by it.
 */
package com.midelin.app.booster.presenter;

public interface BasePresenter {
}
