package app.event

/**
 * Event that is broadcast when we receive a 401 Unauthorized response.
 */
class UnauthorizedEvent
