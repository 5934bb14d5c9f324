/*
 * Holds three nullable, settable strings describing one error entry.
 */
package com.obrivio.fanblitz.service.vo.error

class ErrorVo {
    var param: String? = null
    var msg: String? = null
    var value: String? = null
}
