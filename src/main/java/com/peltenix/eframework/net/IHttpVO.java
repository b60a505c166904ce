/*
 * Marker type with no members; implementers only gain Serializable.
 */
package com.peltenix.eframework.net;

import java.io.Serializable;

public interface IHttpVO extends Serializable {
}
