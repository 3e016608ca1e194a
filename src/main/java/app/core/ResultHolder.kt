/*
 * BaseResult subtype that only wraps one PayloadResult.
 */
package app.core

class ResultHolder(val result: PayloadResult) : BaseResult()
