package com.melvibex.asdk.models.queryhashmodels

/** GraphQL page of a user's followers; only handed on, so no field is read. */
class FollowersResponseModel
