/*
 * Contract for a model that issues an add-fight request for an integer note.
 */
package com.torverix.yungougou.models.interfaces

interface IAddFightModel {
    fun requestAddFight(note:Int)
}
