/*
 * Empty contract for the growth value model; it declares no methods.
 */
package com.torverix.yungougou.models.interfaces

interface IGrowthValueModel {
}
