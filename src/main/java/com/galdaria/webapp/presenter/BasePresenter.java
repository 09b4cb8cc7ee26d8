/*
 * Empty abstract base for presenters; it declares no members.
 */
package com.galdaria.webapp.presenter;

public abstract class BasePresenter {
}
