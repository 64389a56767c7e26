/*
 * The five outcome states a result can report.
 */
package result;

public enum ResultStatus {
  SUCCESS,
  FAILED,
  CANCELLED,
  UNKNOWN,
  INCORRECT
}
