/*
 * Mutable pair of an availability flag and a record-saving string, defaulting to false and empty.
 */
package uk.co.evvilor.app

data class Usage( var available : Boolean = false ,
                  var recordSavingMandatory : String = "")
