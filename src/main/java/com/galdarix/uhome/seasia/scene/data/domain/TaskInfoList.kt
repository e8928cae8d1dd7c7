/*
 * Mutable holder for a task's cron, type and status; each field starts null.
 */
package com.galdarix.uhome.seasia.scene.data.domain

class TaskInfoList{

    var cron: Cron? = null

    var type: Int? = null

    var status: Boolean? = null

    override fun toString(): String {
        return "TaskInfoList(cron=$cron, type=$type, status=$status)"
    }
}
