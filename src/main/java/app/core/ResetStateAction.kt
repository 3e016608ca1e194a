/*
 * Sets activeState to false when disabled; when enabled the state is left unchanged.
 */
package app.core

import androidx.compose.runtime.MutableState

class ResetStateAction(
    private val enabled: Boolean,
    private val activeState: MutableState<Boolean>,
){
    suspend operator fun invoke(){
        if(!enabled){
            activeState.value=false
        }
    }
}
