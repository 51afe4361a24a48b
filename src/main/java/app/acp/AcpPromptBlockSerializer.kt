package app.acp

import kotlinx.serialization.KSerializer

/** The serializer of [AcpPromptBlock], under the name its callers use. */
object AcpPromptBlockSerializer : KSerializer<AcpPromptBlock> by AcpPromptBlock.serializer()
