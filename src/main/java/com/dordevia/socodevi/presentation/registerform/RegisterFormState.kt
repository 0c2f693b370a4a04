/*
 * Keeps the answers of one register's participants in memory while the form is edited.
 * Construction injects the repository, loads the participants and each one's stored answer, with a
 * missing answer becoming an empty string. Callers set the current index, then read or save the
 * answer for that participant. saveForm hands the whole map back to the repository.
 */
package com.dordevia.socodevi.presentation.registerform

import com.dordevia.socodevi.App
import com.dordevia.socodevi.data.database.model.ParticipantModelDb
import com.dordevia.socodevi.data.database.model.RegisterModelDb

import io.reactivex.Completable

import javax.inject.Inject

import unnamed.AppLogger
import unnamed.DatabaseRepository

class RegisterFormState(private val register: RegisterModelDb) {

    @Inject
    lateinit var dbFlowService: DatabaseRepository

    private val participants: List<ParticipantModelDb>
    private val answers: MutableMap<ParticipantModelDb, String?>

    private var currentIndex = 0
    private var answered = false

    init {
        // This must run before the repository is used on the next line.
        App.mainComponent.inject(this)
        participants = dbFlowService.getRegisterParticipants(register.id)

        answers = participants.map {
            // The map's keys are the participant objects themselves, and every participant starts
            // with an entry.
            it to
                    dbFlowService.getRegisterAnswer(register.id, it.id)?.answer.orEmpty()
        }.toMap().toMutableMap()
    }

    fun getCurrentAnswer(): String? {
        // currentIndex must be a valid position in participants. With no participants, this lookup
        // throws.
        val answer = answers[participants[currentIndex]]
        // Blank answers, including the empty strings stored at load, are reported as null.
        return if(answer.isNullOrBlank()) null
        else answers[participants[currentIndex]]
    }

    fun getParticipantNames(): Array<String> {
        return participants.map { it.name }.toTypedArray()
    }

    fun saveAnswer(answer: String) {
        AppLogger.info(answer)
        // Only a text other than the one held counts as answered (the spinner's first selection
        // saves the form as loaded).
        if (answers[participants[currentIndex]] != answer) answered = true
        answers[participants[currentIndex]] = answer
    }

    fun isAnswered() = answered

    fun saveForm(): Completable {
        // Every participant's entry is passed, including ones that were never changed or are still
        // empty.
        return dbFlowService.saveRegisterAnswers(register, answers)
    }

    fun setCurrentIndex(index: Int) {
        // No range check is done here; the index is only checked when an answer is read or saved.
        currentIndex = index
    }
}
