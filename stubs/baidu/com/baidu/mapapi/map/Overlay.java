/*
 * Stand-in for the Baidu map SDK (a renderer, not available here): a layer of a MapView.
 */
package com.baidu.mapapi.map;

public class Overlay {
}
