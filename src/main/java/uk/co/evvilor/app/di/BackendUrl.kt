package uk.co.evvilor.app.di

/**
 * Each Retrofit base URL keeps the host the code names as its default; the JVM system property
 * evvilor.backend.url (for instance http://127.0.0.1:PORT/) points every service at one server.
 */
fun backendUrl(default: String): String = System.getProperty("evvilor.backend.url") ?: default
