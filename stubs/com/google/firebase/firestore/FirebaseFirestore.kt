// Stand-in for Cloud Firestore (not served): collection/document/set as the app calls them, kept
// in memory; set() hands back a completed Task (play-services-tasks).
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseFirestore private constructor() {

    internal val documents = HashMap<String, Any>()

    fun collection(collectionPath: String) = CollectionReference(this, collectionPath)

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance() = instance
    }
}

class CollectionReference internal constructor(private val firestore: FirebaseFirestore, private val path: String) {

    fun document(documentPath: String) = DocumentReference(firestore, "$path/$documentPath")
}

class DocumentReference internal constructor(private val firestore: FirebaseFirestore, val path: String) {

    fun set(data: Any): Task<Void> {
        firestore.documents[path] = data
        return Tasks.forResult(null)
    }
}
