package app.core

/**
 * The stream engine's own backend (base URL from the "engine_base_url" setting), built by
 * Retrofit in EngineModule. No endpoint of it is called by the app at present.
 */
interface EngineApi
