package routes

/** The route arguments' codec (decode of an encoded path segment) under the name the schedule-detail route uses. */
typealias RouteArguments = app.settings2.RouteUrls
