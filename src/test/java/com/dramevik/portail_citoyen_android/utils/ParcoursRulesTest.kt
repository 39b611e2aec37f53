/*
 * Robolectric unit tests pin the navigation rules of ParcoursStepChecker and
 * ValidationStepChecker, the input checks and text colouring of Utils, and the BER-TLV parsing of
 * TLV. The steps helper drives a ParcoursStepChecker from a given step and records where each
 * updateStep call leads, so each expected list reads as the path a parcours takes with a given
 * card. Other tests map every ParcoursStep to the screen it opens and every ParcoursType to its
 * title. Others still walk the next and previous screens on one shared stepper and step the
 * validation through its skips and returns.
 */
package com.dramevik.portail_citoyen_android.utils

import android.text.style.ForegroundColorSpan
import com.dramevik.portail_citoyen_android.R
import com.dramevik.portail_citoyen_android.activities.ChoixCNIEActivity
import com.dramevik.portail_citoyen_android.activities.MainActivity
import com.dramevik.portail_citoyen_android.activities.ScanQRCodeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules that the parcours and the validation screens rest on. */
@RunWith(RobolectricTestRunner::class)
class ParcoursRulesTest {
    /**
     * A getter, so each use fetches the application that Robolectric set up for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    private fun steps(parcours: ParcoursType, cnie: ParcoursCnie, from: ParcoursStep, count: Int): List<ParcoursStep> {
        // The starting step is left out: the list holds the step after each of the count
        // updateStep calls, so INSCRIPTION with a V1 card from DETECTION begins with DEROULEMENT.
        val stepper = ParcoursStepChecker().apply { this.parcours = parcours; this.cnie = cnie; step = from }
        return (1..count).map { stepper.updateStep(parcours, cnie); stepper.step }
    }

    @Test
    fun eachParcoursRunsItsStepsInOrder() {
        // A V1 card is read through PDFNFC, the V1 validation and the face check, and a V2 card
        // through SCC; an inscription with a V1 card ends back at ACCUEIL after DEMANDE.
        assertEquals(listOf(ParcoursStep.DEROULEMENT, ParcoursStep.PDFNFC, ParcoursStep.VALIDATION_V1, ParcoursStep.RECO_FACIALE_V1, ParcoursStep.DEMANDE, ParcoursStep.ACCUEIL),
            steps(ParcoursType.INSCRIPTION, ParcoursCnie.CNIE_V1, ParcoursStep.DETECTION, 6))
        assertEquals(listOf(ParcoursStep.DEROULEMENT, ParcoursStep.SCC, ParcoursStep.VALIDATION_V2, ParcoursStep.FINISH_V2),
            steps(ParcoursType.INSCRIPTION, ParcoursCnie.CNIE_V2, ParcoursStep.DETECTION, 4))
        // Changing the PIN starts from DEMANDE and comes back to it after FINISH_V2.
        assertEquals(listOf(ParcoursStep.SCC, ParcoursStep.SELECT_PIN, ParcoursStep.FINISH_V2, ParcoursStep.DEMANDE),
            steps(ParcoursType.CHANGE_PIN, ParcoursCnie.CNIE_V2, ParcoursStep.DEMANDE, 4))
        assertEquals(listOf(ParcoursStep.OPERATION, ParcoursStep.SCC, ParcoursStep.FINISH_V2),
            steps(ParcoursType.CODE_OPERATION, ParcoursCnie.CNIE_V2, ParcoursStep.DETECTION, 3))
        assertEquals(listOf(ParcoursStep.PDFNFC, ParcoursStep.VALIDATION_V1, ParcoursStep.RECO_FACIALE_V1, ParcoursStep.DEMANDE),
            steps(ParcoursType.CHANGE_MDP, ParcoursCnie.CNIE_V1, ParcoursStep.DETECTION, 4))
        assertEquals(listOf(ParcoursStep.SCC, ParcoursStep.VALIDATION_V2, ParcoursStep.FINISH_V2),
            steps(ParcoursType.CHANGE_MAIL_TEL, ParcoursCnie.CNIE_V2, ParcoursStep.DETECTION, 3))
        // An authentication with a V1 card goes from the reading straight to FINISH_V1.
        assertEquals(listOf(ParcoursStep.PDFNFC, ParcoursStep.FINISH_V1), steps(ParcoursType.AUTHENT, ParcoursCnie.CNIE_V1, ParcoursStep.DETECTION, 2))
        assertEquals(listOf(ParcoursStep.INFO2, ParcoursStep.SCC, ParcoursStep.DEMANDE),
            steps(ParcoursType.CREATE_PIN, ParcoursCnie.CNIE_V2, ParcoursStep.DETECTION, 3))
        // The tutorial passes both information screens, then the chosen card's own pages.
        assertEquals(listOf(ParcoursStep.INFO2, ParcoursStep.INFO, ParcoursStep.PDFNFC, ParcoursStep.RECO_FACIALE_V1),
            steps(ParcoursType.TUTO, ParcoursCnie.CNIE_V1, ParcoursStep.DETECTION, 4))
        assertEquals(listOf(ParcoursStep.INFO2, ParcoursStep.INFO, ParcoursStep.TUTO_CNIEV2),
            steps(ParcoursType.TUTO, ParcoursCnie.CNIE_V2, ParcoursStep.DETECTION, 3))
        // an unexpected step starts the card reading again in an authentication
        assertEquals(listOf(ParcoursStep.DETECTION), steps(ParcoursType.AUTHENT, ParcoursCnie.CNIE_V2, ParcoursStep.FINISH_V2, 1))
    }

    @Test
    fun beforeACardIsChosenEachParcoursLeadsToTheCardsChoice() {
        // With no card chosen, most parcours reach DETECTION, directly or after INFO or INFO2.
        // Changing the PIN goes straight to DEMANDE instead, and the tutorial from CLUF reaches
        // DETECTION before INFO2.
        val none = ParcoursCnie.NOT_INITIALISED
        assertEquals(listOf(ParcoursStep.INFO, ParcoursStep.DETECTION), steps(ParcoursType.INSCRIPTION, none, ParcoursStep.ACCUEIL, 2))
        assertEquals(listOf(ParcoursStep.INFO2, ParcoursStep.DETECTION), steps(ParcoursType.CHANGE_MAIL_TEL, none, ParcoursStep.ACCUEIL, 2))
        assertEquals(listOf(ParcoursStep.INFO2, ParcoursStep.DETECTION), steps(ParcoursType.CHANGE_MDP, none, ParcoursStep.ACCUEIL, 2))
        assertEquals(listOf(ParcoursStep.DETECTION), steps(ParcoursType.CODE_OPERATION, none, ParcoursStep.ACCUEIL, 1))
        assertEquals(listOf(ParcoursStep.DETECTION), steps(ParcoursType.CREATE_PIN, none, ParcoursStep.ACCUEIL, 1))
        assertEquals(listOf(ParcoursStep.DETECTION, ParcoursStep.INFO2), steps(ParcoursType.TUTO, none, ParcoursStep.CLUF, 2))
        assertEquals(listOf(ParcoursStep.DETECTION), steps(ParcoursType.AUTHENT, none, ParcoursStep.NOTIF, 1))
        assertEquals(listOf(ParcoursStep.DEMANDE), steps(ParcoursType.CHANGE_PIN, none, ParcoursStep.ACCUEIL, 1))
    }

    @Test
    fun eachStepOpensItsScreenAndEachParcoursItsTitle() {
        // A fresh stepper with no parcours set is used for every lookup below.
        val stepper = ParcoursStepChecker()
        // The screens are listed in ParcoursStep's declaration order because values() is mapped in
        // that order, so adding or moving a step means editing this list; two steps open
        // FinnishActivity.
        assertEquals(listOf("InfoActivity", "InfoActivity2", "ChoixCNIEActivity", "DeroulementActivity", "PDF417NFCActivity",
            "ValidationV1Activity", "ValidationActivity", "LivenessActivity", "DemandeEnCoursActivity", "OrchestratorActivity",
            "FinnishActivity", "FinnishActivity", "ScanQRCodeActivity", "MainActivity", "NewPinActivity", "SplashActivity",
            "OperationCodeActivity", "NotifResultActivity", "TutoV2Activity", "ClufActivity"),
            ParcoursStep.values().map { stepper.getIntentParcours(it, app).component!!.className.substringAfterLast('.') })
        // Titles are looked up by each ParcoursType's toString, in declaration order; two types
        // share parcours_pin and three share parcours_tuto.
        assertEquals(listOf(R.string.parcours_asso, R.string.parcours_modif_coord, R.string.parcours_modif_mdp, R.string.parcours_authtent,
            R.string.parcours_opcode, R.string.parcours_pin, R.string.parcours_pin, R.string.parcours_tuto, R.string.parcours_tuto, R.string.parcours_tuto),
            ParcoursType.values().map { stepper.getTitle(it.toString()) })
    }

    @Test
    fun theNextAndPreviousScreensFollowTheSteps() {
        // The same stepper runs through the whole test: goToNextStep and goToLastStep move its
        // step, so each call starts where the previous one left it.
        val stepper = ParcoursStepChecker().apply { parcours = ParcoursType.AUTHENT; step = ParcoursStep.INFO2 }
        // In an authentication the screen after INFO2 is the QR scan, and the next one the card's
        // choice.
        assertEquals(ScanQRCodeActivity::class.java.name, stepper.goToNextStep(stepper, app).component!!.className)
        assertEquals(ChoixCNIEActivity::class.java.name, stepper.goToNextStep(stepper, app).component!!.className)
        // back before a card is chosen goes to the main screen
        assertEquals(MainActivity::class.java.name, stepper.goToLastStep(stepper, app).component!!.className)
        assertEquals(ParcoursStep.ACCUEIL, stepper.step)
        // back from a V1 card's reading in an inscription goes to the card's choice
        stepper.apply { parcours = ParcoursType.INSCRIPTION; cnie = ParcoursCnie.CNIE_V1; step = ParcoursStep.PDFNFC }
        assertEquals(ChoixCNIEActivity::class.java.name, stepper.goToLastStep(stepper, app).component!!.className)
        // back from the course's outline with a V2 card goes to the card's choice, from the V2 tutorial to the main screen
        stepper.apply { cnie = ParcoursCnie.CNIE_V2; step = ParcoursStep.DEROULEMENT }
        assertEquals(ChoixCNIEActivity::class.java.name, stepper.goToLastStep(stepper, app).component!!.className)
        // cnie stays CNIE_V2 from the line above, which the tutorial case relies on.
        stepper.apply { parcours = ParcoursType.TUTO; step = ParcoursStep.TUTO_CNIEV2 }
        assertEquals(MainActivity::class.java.name, stepper.goToLastStep(stepper, app).component!!.className)
    }

    @Test
    fun theValidationGoesMailPhonePasswordAndSkipsOrGoesBack() {
        val checker = ValidationStepChecker()
        // A new checker's first updateStep gives OTP_EMAIL, and five updates run through both
        // addresses' codes and the password to FINISH.
        val seen = (1..5).map { checker.updateStep(); checker.getValidationStep() }
        assertEquals(listOf(ValidationStep.OTP_EMAIL, ValidationStep.PHONE, ValidationStep.OTP_PHONE, ValidationStep.PWD, ValidationStep.FINISH), seen)
        checker.putValidationStep(ValidationStep.EMAIL)
        // Skipping an address also skips its code, so EMAIL goes to PHONE and PHONE to PWD;
        // previousStep from PWD then returns to PHONE, not OTP_PHONE.
        checker.ignoreStep()
        assertEquals(ValidationStep.PHONE, checker.getValidationStep())
        checker.ignoreStep()
        assertEquals(ValidationStep.PWD, checker.getValidationStep())
        checker.previousStep()
        assertEquals(ValidationStep.PHONE, checker.getValidationStep())
        // skipping a code goes back to its address; skipping the password ends the validation
        checker.putValidationStep(ValidationStep.OTP_EMAIL)
        checker.ignoreStep()
        assertEquals(ValidationStep.EMAIL, checker.getValidationStep())
        checker.putValidationStep(ValidationStep.OTP_PHONE)
        checker.ignoreStep()
        assertEquals(ValidationStep.PHONE, checker.getValidationStep())
        checker.putValidationStep(ValidationStep.PWD)
        checker.ignoreStep()
        assertEquals(ValidationStep.FINISH, checker.getValidationStep())
    }

    @Test
    fun theInputRulesOfTheForms() {
        // dateOfBirth reads DDMMYYYY and leaves out a zero day, or a zero day and month, so
        // 00041987 shows only the month and year.
        assertEquals("1987", Utils.dateOfBirth("00001987"))
        assertEquals("04/1987", Utils.dateOfBirth("00041987"))
        assertEquals("21/04/1987", Utils.dateOfBirth("21041987"))
        // Repeats are counted in runs: three a's spread apart stay within 2, while the run 111
        // exceeds it.
        assertFalse(Utils.exceedsRepeatedChars("abaca1!", 2))
        assertTrue(Utils.exceedsRepeatedChars("ab111!", 2))
        // The same shape of code passes in upper case and fails in lower case.
        assertTrue(Utils.checkOperationCode("AB12CD34EF"))
        assertFalse(Utils.checkOperationCode("ab12cd34ef"))
        // A number in international form without spaces passes and a spaced local one fails; an
        // address whose domain has no dot fails too.
        assertTrue(Utils.isValidPhone("+212612345678"))
        assertFalse(Utils.isValidPhone("06 12 34 56 78"))
        assertTrue(Utils.isValidEmail("ines.benali@example.ma"))
        assertFalse(Utils.isValidEmail("ines@example"))
    }

    @Test
    fun theColourGoesOnTheLastMatchAndAMissingWordLeavesTheTextPlain() {
        // The match ignores case and the colour goes on the last one: cnie from 24 to 28 at the
        // end of the 28-character text, not CNIE at 6.
        val span = Utils.spanColor(app, "Votre CNIE, la nouvelle cnie", "CNIE")
        val colour = span.getSpans(0, span.length, ForegroundColorSpan::class.java).single()
        assertEquals(24, span.getSpanStart(colour))
        assertEquals(28, span.getSpanEnd(colour))
        // Without the word, no span of any type is added.
        val plain = Utils.spanColor(app, "Votre carte", "CNIE")
        assertEquals(0, plain.getSpans(0, plain.length, Any::class.java).size)
    }

    @Test
    fun aTlvTreeIsReadWithItsNestedAndFollowingTags() {
        // 6F { 5A AA, 80 BB } then 5F20 CC DD, and two bytes of status after the parsed length
        val data = byteArrayOf(0x6F, 0x06, 0x5A, 0x01, 0xAA.toByte(), 0x80.toByte(), 0x01, 0xBB.toByte(),
            0x5F, 0x20, 0x02, 0xCC.toByte(), 0xDD.toByte(), 0x90.toByte(), 0x00)
        // setBuffer gets 13 of the 15 bytes, so the trailing 90 00 stays out of the tree.
        val tlv = TLV()
        tlv.setBuffer(data, data.size - 2)
        // findTag takes the tag's bytes and their count; it finds 80 nested in 6F, and 5F20 after
        // 6F at the top level.
        val found = tlv.findTag(tlv, byteArrayOf(0x80.toByte()), 1)
        assertTrue(found.found)
        assertEquals(listOf(0xBB.toUByte()), found.tlv.value)
        assertEquals(listOf(0xCC.toUByte(), 0xDD.toUByte()), tlv.findTag(tlv, byteArrayOf(0x5F, 0x20), 2).tlv.value)
        // An absent tag is reported through found, not by an exception.
        assertFalse(tlv.findTag(tlv, byteArrayOf(0xC1.toByte()), 1).found)
    }

    @Test
    fun aLongTagEndsAtItsFirstByteWithoutBit8AndALengthPastTheFileFails() {
        // 7F61 { 5F2E AA BB }: the tag bytes after 7F carry on while their bit 8 is set
        val data = byteArrayOf(0x7F, 0x61, 0x05, 0x5F, 0x2E, 0x02, 0xAA.toByte(), 0xBB.toByte())
        val tlv = TLV()
        tlv.setBuffer(data, data.size)
        // The outer tag is the two bytes 7F 61, and 5F 2E is found inside its five-byte value.
        assertEquals(listOf(0x7F.toUByte(), 0x61.toUByte()), tlv.tag)
        assertEquals(listOf(0xAA.toUByte(), 0xBB.toUByte()), tlv.findTag(tlv, byteArrayOf(0x5F, 0x2E), 2).tlv.value)
        // a length, short or long form, running past the data stops the reading with an error
        assertThrows(IndexOutOfBoundsException::class.java) { TLV().setBuffer(byteArrayOf(0x5A, 0x05, 0x01), 3) }
        assertThrows(IndexOutOfBoundsException::class.java) { TLV().setBuffer(byteArrayOf(0x5A, 0x82.toByte(), 0x01), 3) }
    }
}
