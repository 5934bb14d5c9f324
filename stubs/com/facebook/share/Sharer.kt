// Stand-in for the Facebook SDK's Sharer (not served; no Facebook here): the share result type.
package com.facebook.share

interface Sharer {
    class Result(val postId: String?)
}
