package com.elvenor.api;

/**
 * Adds nothing to IElvenorApi. RK3368Impl's extra public methods are reachable only through the
 * class type.
 */
public interface IRK3368Api extends IElvenorApi{


}
