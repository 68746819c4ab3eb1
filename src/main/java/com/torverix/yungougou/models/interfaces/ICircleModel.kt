/*
 * Empty contract for the circle model; it declares no methods.
 */
package com.torverix.yungougou.models.interfaces

interface ICircleModel {
}
