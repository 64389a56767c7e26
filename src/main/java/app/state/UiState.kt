/*
 * A closed set of states: three objects without data, and Loading, which holds an optional message
 * that defaults to null.
 */
package app.state

sealed class UiState {
    object Idle : UiState()
    object Empty : UiState()
    object Failed : UiState()
    data class Loading(val userMessage: String? = null) : UiState()
}
