/*
 * Exception that carries a nullable numeric code with its message; the code can be reassigned
 * after it is thrown.
 */
package com.calvatra.syncit.network

class ServiceException(var code: Int?, message: String) : Exception(message)
