package com.melvibex.asdk.models.queryhashmodels

/** GraphQL page of a user's medias; only handed on, so no field is read. */
class MediaListResponseModel
