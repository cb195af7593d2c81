/*
 * Unchecked exception, so callers need not declare it; created with or without a message.
 */
package com.tortevik.skip.data.error

/**
 * 自定义异常通用异常
 *
 */
class MyExceptions : RuntimeException {

    constructor(message: String) : super(message)
    constructor() : super()
}
