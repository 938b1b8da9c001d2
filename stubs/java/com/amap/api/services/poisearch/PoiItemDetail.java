/*
 * Stand-in for AMap search SDK's PoiItemDetail: the result type of a place detail search, which the
 * app's listener takes but never asks for.
 */
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
