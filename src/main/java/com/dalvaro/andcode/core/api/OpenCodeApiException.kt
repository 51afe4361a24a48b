/*
 * Exception that carries an integer status code alongside its message.
 */
package com.dalvaro.andcode.core.api

class OpenCodeApiException(
    val statusCode: Int,
    message: String,
) : Exception(message)
