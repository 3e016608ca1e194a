package norrarix.ott.domain.model

data class Genre(val id: Int, val name: String)
