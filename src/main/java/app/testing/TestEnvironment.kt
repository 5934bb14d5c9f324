package app.testing

class TestEnvironment {

  companion object TestMode {

    /**
     * Used to detect if the app is being tested by Espresso, i.e. Espresso is on the classpath.
     */
    private val isAppBeingTested: Boolean by lazy {
      // Runs once because of lazy. Only classpath presence decides, not whether a test is running.
      try {
        Class.forName("androidx.test.espresso.Espresso")
        true
      } catch (e: ClassNotFoundException) {
        false
      }
    }

    /**
     * Zero under Espresso, so animation waits end at once.
     */
    fun safeDuration(duration: Long): Long =
        if (isAppBeingTested) { 0 }
        else { duration }

  }
}
