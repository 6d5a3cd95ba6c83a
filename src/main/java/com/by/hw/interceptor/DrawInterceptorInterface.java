/*
 * Single-method hook that decides whether a given motion object is intercepted.
 */
package com.by.hw.interceptor;

public interface DrawInterceptorInterface {

      boolean intercept(Object motion);
}
