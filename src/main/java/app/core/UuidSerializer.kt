package app.core

import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import app.core.Zm
import app.core.eX
import app.core.iR
import app.core.kA
import app.core.kR
import app.core.mi

@OptIn(ExperimentalUuidApi::class)
internal object UuidSerializer : kA<Uuid> {
    val descriptor = kR("kotlin.uuid.Uuid", iR.w)

    override fun a(): eX = descriptor

    override fun b(encoder: Zm, value: Uuid) {
        encoder.encodeString(value.toString())
    }

    override fun c(decoder: mi): Uuid {
        return Uuid.parse(decoder.decodeString())
    }
}
