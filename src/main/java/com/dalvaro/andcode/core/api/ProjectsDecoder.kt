/*
 * Decodes a JSON array response body into a list of OpenCodeProject entries with the client's
 * Json.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.builtins.ListSerializer

class ProjectsDecoder(private val client: OpenCodeApiClient) : (String) -> List<OpenCodeProject>  {
    override fun invoke(body: String): List<OpenCodeProject> = client.json.decodeFromString(ListSerializer(OpenCodeProject.serializer()), body)
}
