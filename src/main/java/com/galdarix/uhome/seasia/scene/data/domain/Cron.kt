/*
 * Wraps one nullable week string; TaskInfoList holds it as cron.
 */
package com.galdarix.uhome.seasia.scene.data.domain

data class Cron(val week: String?)
